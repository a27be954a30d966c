/*
 * mobile.c: the second library the app loads (libJaltatraMobile.so, JaltatraActivity.initNDK).
 * Part of the plain stand-in for the native engine, not the engine. All native methods are in
 * engine.c (libEonAmp.so): NDKAppFunction.Is32BitAWS is called before this library is loaded,
 * so nothing can live here. This file only gives the library something to hold.
 */
const char jaltatra_mobile_stand_in[] = "stand-in: all natives are in libEonAmp.so";
