/*
 * Holds a scanned bar code together with the result text of its lookup.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

public class AppFakeQuery extends Model {

    private String barCode;

    private String queryResult;

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getQueryResult() {
        return queryResult;
    }

    public void setQueryResult(String queryResult) {
        this.queryResult = queryResult;
    }
}
