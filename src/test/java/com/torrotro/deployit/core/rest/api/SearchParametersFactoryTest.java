/*
 * Checks the two factories in SearchParametersFactory. createSearchParams applies defaults for the
 * page size, turns blank text fields into null and maps its arguments onto SearchParameters.
 * createSearchParamsForCandidateValues derives the search type and parent from a named property of
 * a given CI, and rejects properties that cannot supply candidate values.
 */
package com.torrotro.deployit.core.rest.api;

import com.torrotro.deployit.DeployServer;
import com.torrotro.deployit.checks.Checks;
import com.torrotro.deployit.core.rest.TestTypes.Kinds;
import com.torrotro.deployit.core.rest.TestTypes.Sub;
import com.torrotro.deployit.engine.api.dto.ConfigurationItemProperties;
import com.torrotro.deployit.plugin.api.reflect.Type;
import com.torrotro.deployit.repository.SearchParameters;
import org.junit.Test;

import static com.torrotro.deployit.core.rest.api.SearchParametersFactory.*;
import static org.junit.Assert.*;

public class SearchParametersFactoryTest {

    @Test
    public void createsSearchParams() {
        // A page size of 0 becomes the default of 25, and any negative size becomes -1.
        assertEquals(25, createSearchParams(null, 2, 0).getResultsPerPage());
        assertEquals(-1, createSearchParams(null, 2, -5).getResultsPerPage());
        ConfigurationItemProperties props = new ConfigurationItemProperties();
        props.properties().put("k", "v");
        // The parent "p" is kept, while the blank " " and the empty "" come back as null, like the
        // explicit nulls.
        SearchParameters p = createSearchParams(Type.valueOf("x.Y"), 3, 10, "p", " ", "", null, null, null, 4, props);
        assertEquals("x.Y|3|10|p|null|null|null|4|{k=v}", p.getType() + "|" + p.getPage() + "|" + p.getResultsPerPage() + "|"
                + p.getParent() + "|" + p.getAncestor() + "|" + p.getName() + "|" + p.getId() + "|" + p.getDepth() + "|" + p.getProperties());
    }

    @Test
    public void createsCandidateValuesParams() {
        DeployServer.bootTypeSystem();
        Kinds ci = new Kinds();
        // For the reference property "ref" of a Kinds CI, the search type becomes rest.Sub and the
        // parent is the CI type name plus "/" plus the property name.
        SearchParameters p = createSearchParamsForCandidateValues("ref", "n", "i", 1, 5, ci);
        assertEquals(Type.valueOf(Sub.class), p.getType());
        assertEquals("rest.Kinds/ref|n|i|1|5", p.getParent() + "|" + p.getName() + "|" + p.getId() + "|" + p.getPage() + "|" + p.getResultsPerPage());
        // For "plain", the type stays rest.Kinds and no parent is set; a page size of 0 is kept as
        // 0 here, unlike createSearchParams, which turns it into 25.
        p = createSearchParamsForCandidateValues("plain", null, null, 0, 0, ci);
        assertEquals(Type.valueOf(Kinds.class), p.getType());
        assertNull(p.getParent());
        assertEquals(0, p.getResultsPerPage());
        // An unknown property ("nope") and the string property "str" are both rejected with
        // IncorrectArgumentException.
        for (String property : new String[]{"nope", "str"}) {
            try {
                createSearchParamsForCandidateValues(property, null, null, 0, 0, ci);
                fail(property);
            } catch (Checks.IncorrectArgumentException expected) {
            }
        }
    }
}
