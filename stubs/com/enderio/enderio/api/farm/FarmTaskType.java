// Stand-in for Ender IO's FarmTaskType: the kinds of work a farming station does at a soil position.
package com.enderio.enderio.api.farm;

public enum FarmTaskType {
    PLANT, HARVEST
}
