/*
 * Stand-in for the native library "Patcher" of the incremental-update library (not served by any
 * registry). VersionController's static block loads it with System.loadLibrary("Patcher"); the
 * patch step itself is done in Java by com.common.lib.patcher.PatchUtil, so this library only has
 * to load. Built with: gcc -shared -fPIC -o libPatcher.so patcher.c (no JNI headers needed).
 */

/* JNI_VERSION_1_6 from jni.h, written out so the build needs no JDK include path. */
#define PATCHER_JNI_VERSION 0x00010006

int JNI_OnLoad(void *vm, void *reserved)
{
	(void) vm;
	(void) reserved;
	return PATCHER_JNI_VERSION;
}
