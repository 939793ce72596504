/*
 * Adds nothing to JCommonService; all of its behaviour comes from that JPush base class.
 */
package cn.raltalix.partner.service;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {

}
