package com.velvalix.frame.bigdata.ums;

/** 001's UmsAgent: see PartSysEventTest. */
public class SysEventTest extends PartSysEventTest {
}
