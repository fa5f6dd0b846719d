/*
 * Persists an app's update log so it can be read back later.
 */
package com.renbemex.uniplatform.services;

public interface IUpdateService {

	public void saveUpdateLog(UpdateLog log, String appId);
}
