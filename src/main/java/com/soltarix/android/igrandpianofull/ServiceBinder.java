/*
 * Binder that MainService returns from onBind; it keeps no reference to the service it is given.
 */
package com.soltarix.android.igrandpianofull;

import android.os.Binder;

final class ServiceBinder extends Binder {
    ServiceBinder(MainService service) { }
}
