/*
 * Plain holder: a fresh 6-byte sn array plus x, y and z, all zero.
 */
package com.dorvevex.f20ad.protocol;

public class JointInfo 
{
public byte[] sn = new byte[6];
public short x = 0;
public short y = 0;
public int z = 0;
}
