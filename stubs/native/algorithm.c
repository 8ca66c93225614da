/* Stand-in for the device maker's native algorithm libraries (see README). */
#include <jni.h>
