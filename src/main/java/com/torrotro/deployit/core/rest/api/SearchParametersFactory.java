/*
 * Builds repository SearchParameters from REST query arguments. The overloads stack: the paging
 * one sets the type and page size, the filter one adds non-blank text filters, dates and depth,
 * and the property one copies extra property constraints on top. The candidate-values builder
 * instead starts from a search returned by an annotated filter method, or from the property's
 * referenced type, and then applies the caller's name, id and paging.
 */
package com.torrotro.deployit.core.rest.api;

import com.torrotro.deployit.booter.local.utils.Strings;
import com.torrotro.deployit.checks.Checks;
import com.torrotro.deployit.engine.api.dto.ConfigurationItemProperties;
import com.torrotro.deployit.plugin.api.reflect.PropertyDescriptor;
import com.torrotro.deployit.plugin.api.reflect.PropertyKind;
import com.torrotro.deployit.plugin.api.reflect.Type;
import com.torrotro.deployit.plugin.api.udm.CandidateValuesFilter;
import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;
import com.torrotro.deployit.repository.SearchParameters;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

import nl.javadude.scannit.Scannit;

public class SearchParametersFactory {

    /**
     * Page size used when a caller passes 0 results per page.
     */
    static final long DEFAULT_RESULTS_PER_PAGE = 25L;

    /**
     * A null type leaves the type unset. A resultPerPage of 0 becomes 25, a positive value is
     * kept, and a negative value leaves whatever the new SearchParameters starts with.
     */
    public static SearchParameters createSearchParams(Type type, long page, long resultPerPage) {
        SearchParameters searchParams = new SearchParameters();
        if (type != null) {
            searchParams.setType(type);
        }
        searchParams.setPage(page);
        if (resultPerPage > 0) {
            searchParams.setResultsPerPage(resultPerPage);
        } else if (resultPerPage == 0) {
            searchParams.setResultsPerPage(DEFAULT_RESULTS_PER_PAGE);
        }
        return searchParams;
    }

    /**
     * Blank or null text filters are skipped, but the two dates and the depth are always set, so
     * null dates are written as null.
     */
    public static SearchParameters createSearchParams(Type typeName, long page, long resultPerPage, String parent, String ancestor, String namePattern,
                                                                String idPattern, Calendar lastModifiedBefore, Calendar lastModifiedAfter, int depth) {
        SearchParameters searchParams = createSearchParams(typeName, page, resultPerPage);
        if (Strings.isNotBlank(parent)) {
            searchParams.setParent(parent);
        }
        if (Strings.isNotBlank(ancestor)) {
            searchParams.setAncestor(ancestor);
        }
        if (Strings.isNotBlank(namePattern)) {
            searchParams.setName(namePattern);
        }
        if (Strings.isNotBlank(idPattern)) {
            searchParams.setId(idPattern);
        }
        searchParams.setBefore(lastModifiedBefore);
        searchParams.setAfter(lastModifiedAfter);
        searchParams.setDepth(depth);

        return searchParams;
    }

    public static SearchParameters createSearchParams(Type typeName, long page, long resultPerPage, String parent, String ancestor, String namePattern,
                                                      Calendar lastModifiedBefore, Calendar lastModifiedAfter, int depth) {
        return createSearchParams(typeName, page, resultPerPage, parent, ancestor, namePattern, null, lastModifiedBefore, lastModifiedAfter, depth);
    }

    public static SearchParameters createSearchParams(Type typeName, long page, long resultPerPage, String parent, String ancestor, String namePattern,
                                                      String idPattern, Calendar lastModifiedBefore, Calendar lastModifiedAfter, int depth, ConfigurationItemProperties properties) {
        SearchParameters searchParameters = createSearchParams(typeName, page, resultPerPage, parent, ancestor, namePattern, idPattern, lastModifiedBefore,
                lastModifiedAfter, depth);
        if(properties == null || properties.properties().isEmpty()) return searchParameters;

        // Entries are added one by one into the map owned by the parameters rather than replacing
        // that map.
        properties.properties().forEach((k,v) -> searchParameters.getProperties().put(k,v));

        return searchParameters;
    }

    /**
     * The property must exist on the item's type and be of kind CI, LIST_OF_CI or SET_OF_CI;
     * otherwise the checks throw before any search is built.
     */
    public static SearchParameters createSearchParamsForCandidateValues(String propertyName, String namePattern, String idPattern, long page, long resultPerPage, ConfigurationItem ci) {
        PropertyDescriptor pd = ci.getType().getDescriptor().getPropertyDescriptor(propertyName);

        Checks.checkNotNull(pd, "Property %s does not exist on type %s", propertyName, ci.getType().getName());

        Checks.checkArgument(EnumSet.of(PropertyKind.CI, PropertyKind.LIST_OF_CI, PropertyKind.SET_OF_CI).contains(pd.getKind()), "Property %s of type %s is not of kind CI, LIST_OF_CI or SET_OF_CI", propertyName, ci.getType().getName());

        SearchParameters params;

        // Scans for methods annotated with CandidateValuesFilter and picks the first whose
        // annotation name equals the property's candidate-values filter name. With several
        // matches, which one wins depends on the set's iteration order.
        final Set<Method> filterMethods = Scannit.getInstance().getMethodsAnnotatedWith(CandidateValuesFilter.class);
        Optional<Method> filterMethod = filterMethods.stream()
                .filter(m -> m.getAnnotation(CandidateValuesFilter.class).name().equals(pd.getCandidateValuesFilter()))
                .findFirst();
        if (filterMethod.isPresent()) {
            try {
                // The filter is invoked as a static method with the item and the property
                // descriptor, and must return the plugin API SearchParameters, which is then
                // wrapped in the repository type. Access or invocation failures become
                // IllegalStateException naming the filter.
                com.torrotro.deployit.plugin.api.services.SearchParameters apiParams = (com.torrotro.deployit.plugin.api.services.SearchParameters) filterMethod.get().invoke(null, ci, pd);
                params = new SearchParameters(apiParams);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(String.format("Could not access filter method [%s]", pd.getCandidateValuesFilter()), e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(String.format("Could not invoke filter method [%s]", pd.getCandidateValuesFilter()), e);
            }
        }
        else {
            params = new SearchParameters();
            params.setType(pd.getReferencedType());
        }

        // These always override what the filter returned. Unlike createSearchParams, a page size
        // of 0 is passed through as is rather than replaced by the default.
        params.setName(namePattern);
        params.setId(idPattern);
        params.setPage(page);
        params.setResultsPerPage(resultPerPage);

        return params;

    }
}
