// Stand-in for the enum of an outside runtime-permission library (no registry serves it). A plain
// stand-in: how NbxPermissionUtils explains the permissions before asking for them.
package com.nbx.permission;

public enum NbxStyle {
    /** Ask at once, with no explanation. */
    NoDesc,
    /** First one dialog listing every permission's description, then ask. */
    SingleDialogDesc
}
