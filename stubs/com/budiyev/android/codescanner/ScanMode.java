// Stand-in for code-scanner's ScanMode: SINGLE decodes the frame once per startPreview().
package com.budiyev.android.codescanner;

public enum ScanMode {
    SINGLE
}
