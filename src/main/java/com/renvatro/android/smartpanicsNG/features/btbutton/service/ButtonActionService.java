package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;

/**
 * Server rows that bind a bluetooth button to a device and an action. finished() gets the JSON
 * text {"total":n,"rows":[{"Id","srb_action","srb_button_uuid","srb_spimei"}]}.
 */
public interface ButtonActionService {

    void getActionByImei(ServiceFinishedListener listener, String ip, int port, String imei, String serverId);

    void getButtonAssociation(ServiceFinishedListener listener, String ip, int port, String buttonUuid, String serverId);
}
