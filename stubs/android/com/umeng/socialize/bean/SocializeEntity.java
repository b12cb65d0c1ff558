// Stand-in for Umeng's SocializeEntity (com.umeng.socialize.bean): handed back with each share result.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
