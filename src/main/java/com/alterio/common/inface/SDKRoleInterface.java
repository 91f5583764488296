/*
 * Optional SDK hook for role creation and level-up reports that SDKManager forwards from Unity.
 */
package com.alterio.common.inface;

public interface SDKRoleInterface {
    void createRoleSuccess(String roleid);
    void upgradeRoleSuccess(int rolelevel);

}
