// Stand-in for Google Mobile Ads' initialization status, which no registry here serves: the state
// of each mediation adapter by its class name.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {

    Map<String, AdapterStatus> getAdapterStatusMap();
}
