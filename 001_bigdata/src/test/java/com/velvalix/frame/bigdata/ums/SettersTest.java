package com.velvalix.frame.bigdata.ums;

/** 001's UmsAgent: see PartSettersTest. */
public class SettersTest extends PartSettersTest {
}
