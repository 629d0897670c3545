// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.application.AppControlInfo: one admin's
// entries of an application white or black list.
package com.samsung.android.knox.application;

import java.util.List;

public class AppControlInfo {

    public String adminPackageName;
    public List<String> entries;
}
