/* Stand-in for the native library megjb that MyApplication loads: it loads, nothing more. */
int megjb_loaded = 1;
