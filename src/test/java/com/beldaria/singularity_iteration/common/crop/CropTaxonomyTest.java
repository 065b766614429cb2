/*
 * Checks how CropTaxonomy names crops. A listed path in the mio_icif namespace gets its listed
 * scientific name. Any other namespace, or an unlisted path, gets a generated name: the path with
 * underscores as spaces, a capital first letter and "sp." added. An empty path gives "?", and
 * known is true only for listed paths.
 */
package com.beldaria.singularity_iteration.common.crop;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CropTaxonomyTest {

    @Test
    void listedNamesOnlyForThisModOtherwiseGenerated() {
        assertEquals("Triticum aestivum", CropTaxonomy.scientificName("mio_icif", "wheat").getString());
        assertEquals("Wheat sp.", CropTaxonomy.scientificName("othermod", "wheat").getString());
        assertEquals("Oil berries sp.", CropTaxonomy.scientificName("othermod", "oil_berries").getString());
        assertEquals("Blue tall fern sp.", CropTaxonomy.scientificName("mio_icif", "blue_tall_fern").getString());
        assertEquals("?", CropTaxonomy.scientificName("othermod", "").getString());
        assertTrue(CropTaxonomy.known("wheat"));
        assertFalse(CropTaxonomy.known("blue_tall_fern"));
    }
}
