/*
 * Stand-in for the device-id SDK's native library (the real SDK is not available here).
 * OaidPlugin loads it by name before the SDK is called; the stand-in SDK in stubs/ is plain Java,
 * so the library only needs to load.
 */
int msaoaidsec_loaded(void) { return 1; }
