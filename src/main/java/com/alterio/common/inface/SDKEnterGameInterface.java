/*
 * Optional SDK hook that SDKManager.setUserInfo calls after storing the player data.
 */
package com.alterio.common.inface;

/**
 * 进入游戏时回调的SDK接口
 */
public interface SDKEnterGameInterface {
    public void enterGame();
}
