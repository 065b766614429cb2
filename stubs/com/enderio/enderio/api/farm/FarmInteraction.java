// Stand-in for Ender IO's FarmInteraction: whether a farm task did its work at the position or left it to the next.
package com.enderio.enderio.api.farm;

public enum FarmInteraction {
    FINISHED, IGNORED
}
