/*
 * Callback contract for asking the host to show or hide a progress dialog.
 */
package com.drabelor.ebook.utils.twitter;

public interface IProgressDialogLaucher {
    void showProgressDialog(boolean toShow);
}
