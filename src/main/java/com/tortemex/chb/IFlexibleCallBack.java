/*
 * Callback FlexibleDetailActivity implements; value 1 locks its photo button.
 */
package com.tortemex.chb;

public interface IFlexibleCallBack {
	void changeState(int isover); 
}
