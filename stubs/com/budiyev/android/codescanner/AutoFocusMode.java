// Stand-in for code-scanner's AutoFocusMode: the focus mode the caller picks; there is no camera to focus.
package com.budiyev.android.codescanner;

public enum AutoFocusMode {
    SAFE
}
