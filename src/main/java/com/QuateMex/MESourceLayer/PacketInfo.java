/*
 * Plain holder for a packet's m_nType, an m_nLenth starting at 0, an untyped m_result and an
 * integer m_nResult.
 */
package com.QuateMex.MESourceLayer;

class PacketInfo {

int  m_nType;
int  m_nLenth = 0 ;
Object m_result ;
int  m_nResult  ;

}
