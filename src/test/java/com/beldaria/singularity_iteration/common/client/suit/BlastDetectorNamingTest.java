/*
 * Fixes two BlastDetector naming rules: explosiveName matches some words inside a segment and
 * others only as a whole segment, and is false for the empty string; label drops filler segments,
 * joins the rest with a dash, upper-cases and cuts to nine characters.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BlastDetectorNamingTest {
    @Test
    void theLeadingWordsMatchAnywhereAndTheTailOnlyAsWholeSegments() {
        assertTrue(BlastDetector.explosiveName("mega_tnt_cart"));
        assertTrue(BlastDetector.explosiveName("clusterbomb"), "bomb matches inside a word");
        assertTrue(BlastDetector.explosiveName("c4_charge"));
        // c4 sits inside the one segment disc4, so it does not match.
        assertFalse(BlastDetector.explosiveName("disc4"), "c4 only as its own segment");
        assertTrue(BlastDetector.explosiveName("rocket/mk2"));
        assertFalse(BlastDetector.explosiveName("pocketrocketeer"));
        assertFalse(BlastDetector.explosiveName(""));
    }

    @Test
    void labelsDropFillerSegmentsAndAreCutToNineCharacters() {
        // projectile is dropped as filler and heavy and grenade join as HEAVY-GRENADE, which is
        // cut to HEAVY-GRE.
        assertEquals("HEAVY-GRE", BlastDetector.label("heavy_grenade_projectile"));
        assertEquals("MINE", BlastDetector.label("primed_mine_entity"));
        // Both segments are filler, so the whole path ENTITY_PRIMED is kept and cut to ENTITY_PR.
        assertEquals("ENTITY_PR", BlastDetector.label("entity_primed"), "all filler: the whole path");
    }
}
