package com.velvalix.frame.bigdata.ums;

/** 003's UmsAgent: see PartSysEventTest. */
public class SysEvent003Test extends PartSysEventTest {
}
