// Stand-in for the TWM game cash-flow SDK's Result (com.twm.pt.gamecashflow.model): how a call ended.
package com.twm.pt.gamecashflow.model;

public enum Result {
    PAY_SUCCESS,
    CANCEL,
    UNKNOWN,
    NOTIFY_TRANS_NO,
    LOGOUT_SUCCESS
}
