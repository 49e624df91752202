/*
 * Plain holder of a four-byte m_registerID array and an m_nChnCount integer that starts at 0.
 */
package com.QuateMex.MESourceLayer;

class LoginRepondInfo {

byte  m_registerID[] = new byte[4];
int  m_nChnCount = 0;
}
