/*
 * Plain holder for one server entry's fields, with no behaviour.
 */
package com.alterio.autoupdate;

public class ServerBean {
        public String id;
        public String name;
        public String ip;
        public int state;
        public String stateMessage;
        public String section;

}
