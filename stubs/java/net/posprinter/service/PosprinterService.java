// Stand-in for the receipt printer SDK's PosprinterService: a bound service handing out the printer binder.
package net.posprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import f.a.b.b_2;

public class PosprinterService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new b_2();
    }
}
