/*
 * Optional SDK hook that SDKManager.hasThirdExit queries; when it is implemented, a logout request
 * is also queued.
 */
package com.alterio.common.inface;

/**
 * 判断SDK是否有第三方退出流程
 */
public interface SDKThirdExit {
    public boolean hasThirdExit();
}
