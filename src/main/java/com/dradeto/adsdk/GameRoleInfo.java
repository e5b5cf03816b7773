/*
 * Immutable role snapshot used for reporting. Strings are trimmed and null becomes an empty
 * string; extras are copied into an unmodifiable map. isValid needs every string non-empty after
 * trimming and a level of 0 or more. For example, a role name of three spaces becomes an empty
 * string and fails.
 */
package com.dradeto.adsdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class GameRoleInfo {
    public final String roleId;
    public final String roleName;
    public final int roleLevel;
    public final String realmId;
    public final String realmName;
    public final String chapter;
    public final Map<String, String> extras;

    public GameRoleInfo(String roleId, String roleName, int roleLevel, String realmId, String realmName, String chapter, Map<String, String> extras) {
        this.roleId = value(roleId);
        this.roleName = value(roleName);
        this.roleLevel = roleLevel;
        this.realmId = value(realmId);
        this.realmName = value(realmName);
        this.chapter = value(chapter);
        // The copy keeps later changes to the caller's map from reaching this object; a null map
        // becomes an empty one.
        this.extras = extras == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(extras));
    }

    public boolean isValid() {
        return !roleId.isEmpty()
                && !roleName.isEmpty()
                && roleLevel >= 0
                && !realmId.isEmpty()
                && !realmName.isEmpty()
                && !chapter.isEmpty();
    }

    private static String value(String value) {
        return null == value ? "" : value.trim();
    }

}
