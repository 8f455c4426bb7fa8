// Stand-in for the Facebook SDK (a sign-in service), written for this project: the share dialog.
// The app only declares one and never opens it, so it has no members.
package com.facebook.share.widget;

public class ShareDialog {
}
