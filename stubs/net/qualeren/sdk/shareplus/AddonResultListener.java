// Stand-in for the recorder SDK: passes the recorder's results on to the add-on (none is installed, see Invoker).
package net.qualeren.sdk.shareplus;

import android.content.Intent;
import android.os.Bundle;

import net.qualeren.sdk.Invoker;
import net.qualeren.sdk.listener.ResultListener;

public class AddonResultListener extends ResultListener {

    @Override
    public void onResult(Bundle extras) {
        Intent intent = new Intent();
        intent.putExtras(extras);
        Invoker.invoke(intent, null);
    }
}
