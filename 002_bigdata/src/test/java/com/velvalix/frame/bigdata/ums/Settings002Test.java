package com.velvalix.frame.bigdata.ums;

/** 002's UmsAgent: see PartSettersTest. */
public class Settings002Test extends PartSettersTest {
}
