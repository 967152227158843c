/*
 * Single callback carrying a boxed Boolean, so implementers may receive null.
 */
package com.tortemex.chb;

/**
 * 用于判断评论结果是否为空
 */
public interface ICommentResultCallBack {
	void isEmpty(Boolean empty); 
}
