package com.xl.permission;

import java.util.List;

/**
 * The result of a permission request: the permissions it concerns.
 */
public interface Action {
    void onAction(List<String> permissions);
}
