package com.velvalix.frame.bigdata.ums;

/** 003's UmsAgent: see PartSettersTest. */
public class Settings003Test extends PartSettersTest {
}
