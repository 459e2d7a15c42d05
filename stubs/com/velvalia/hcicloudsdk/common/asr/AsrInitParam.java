/* Stand-in for the vendor's cloud speech SDK (see README): the recogniser's init config string. */
package com.velvalia.hcicloudsdk.common.asr;

import com.velvalia.hcicloudsdk.common.CloudConfig;

public class AsrInitParam extends CloudConfig {
}
