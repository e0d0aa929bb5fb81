/*
 * Typed AjaxCallback used for the app's requests; it adds nothing to the library class.
 */
package com.zendenex.BeeFramework.model;

import com.androidquery.callback.AjaxCallback;

public class BeeCallback<T> extends AjaxCallback<T> {

}
