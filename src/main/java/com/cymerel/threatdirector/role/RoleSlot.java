/*
 * Named slot requesting one role, possibly required; id and role are non-null.
 */
package com.cymerel.threatdirector.role;

import java.util.Objects;

public record RoleSlot(String id, TacticalRole role, boolean required) {
  public RoleSlot {
    Objects.requireNonNull(id, "id");
    Objects.requireNonNull(role, "role");
  }
}
