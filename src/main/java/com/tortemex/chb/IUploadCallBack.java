/*
 * Upload outcome callback; FlexibleUploadActivity finishes on success and ignores failed.
 */
package com.tortemex.chb;

public interface IUploadCallBack {
	public void success(); 
	public void failed(); 
}
