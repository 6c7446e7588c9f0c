package com.torrotro.deployit.engine.api;

import com.torrotro.deployit.engine.api.dto.Ordering;
import com.torrotro.deployit.engine.api.dto.Paging;

import java.util.List;

/**
 * Roles as seen by the caller.
 */
public interface RoleService {

    /**
     * The names of the logged-in user's roles matching the pattern (all when null), in the given page and order.
     */
    List<String> listMyRoles(String rolePattern, Paging paging, Ordering order);
}
