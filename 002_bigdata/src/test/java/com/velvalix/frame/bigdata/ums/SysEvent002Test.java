package com.velvalix.frame.bigdata.ums;

/** 002's UmsAgent: see PartSysEventTest. */
public class SysEvent002Test extends PartSysEventTest {
}
