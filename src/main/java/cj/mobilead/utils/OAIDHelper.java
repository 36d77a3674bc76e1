/*
 * Fetches the device OAID through an identifier SDK. getDeviceIds starts the SDK with this object
 * as its listener and turns the listed failure codes into messages for OnError. When the device is
 * supported, the SDK calls onSupport, which passes the OAID to OnIdsValid. Both outcomes go to the
 * AppIdsUpdater given to the constructor.
 */
package cj.mobilead.utils;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class OAIDHelper implements IIdentifierListener {
  private AppIdsUpdater _listener;

  public interface AppIdsUpdater {
    public void OnIdsValid(String oaid);
    public void OnError(String msg);
  }

  public OAIDHelper(AppIdsUpdater callback) {
    _listener = callback;
  }

  public void getDeviceIds(Context cxt) {
    int ret = CallFromReflect(cxt);
    // Each listed code except 1008614 is reported through OnError. 1008614, like any code not
    // listed, reports nothing here.
    if (ret == 1008612) {
      _listener.OnError("不支持的设备");
    }

    else if (ret == 1008613) {
      _listener.OnError("加载配置文件出错");
    }

    else if (ret == 1008611) {
      _listener.OnError("不支持的设备厂商");
    }

    else if (ret == 1008614) {
    }

    else if (ret == 1008615) {
      _listener.OnError("反射调用出错");
    }
  }

  private int CallFromReflect(Context cxt) { return MdidSdkHelper.InitSdk(cxt, true, this); }

  @Override
  public void onSupport(IdSupplier _supplier) {
    if (_supplier == null) {
      return;
    }

    // Appending to "" turns a null OAID into the text "null" rather than null.
    String oaid = "";
    oaid += _supplier.getOAID();
    if( _listener != null ){
      _listener.OnIdsValid(oaid);
    }
  }
}
