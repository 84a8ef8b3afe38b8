/*
 * Keeps one lazily created instance that wraps the object c and routes its campaign list reads,
 * saves and deletes through c. Read methods take a placement or unit id, fetch CampaignEx lists
 * from c and drop null entries. Some also filter by ready or load-timeout state and by cache age:
 * a campaign's own limit in seconds applies when it is positive, otherwise a configured default.
 * Cleanup methods compare stored entries against the current time or a maximum count and delete
 * them by request id through b(String, String). Most methods catch exceptions and then return
 * null, 0 or nothing.
 */
package com.mbridge.msdk.videocommon.a;

import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.b.b_2;
import com.mbridge.msdk.foundation.db.e_2;
import com.mbridge.msdk.foundation.db.g_2;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.same.a.d_2;
import com.mbridge.msdk.foundation.tools.q;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 视频单位的管理类
 *
 */

public class a_2 {

    private static final String a = "com.mbridge.msdk.videocommon.a.a";

    /**
     * Created on the first a() call; a() is synchronized, so two threads cannot both construct it.
     */
    private static a_2 b;
    /**
     * Stays null when no Context was available at construction. The save methods and a(String,
     * String) check for that; the others rely on their catch blocks.
     */
    private e_2 c;


    private a_2() {
        try {
            // If getting the Context throws, the stack trace is printed and c stays null. The
            // instance is still stored, so a() never retries.
            Context context = com.mbridge.msdk.foundation.controller.a_2.e().g();
            if (context != null) {
                c = e_2.a(g_2.a(context));
            } else
                q.d(a, "RewardCampaignCache get Context is null");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static a_2 a() {
        if (b == null) {
            b = new a_2();
        }
        return b;
    }

    /**
     * 加载list
     *
     * @param placementId 代码位id
     */
    public final List<CampaignEx> a(String placementId, int loadType) {
        // Returns null for an empty id or when c yields null; otherwise a new list of c's non-null
        // entries, with no state or age filtering.
        List<CampaignEx> result = null;
        try {
            if (TextUtils.isEmpty(placementId))
                return result;
            List<CampaignEx> temp = c.a(placementId, 0, 0, loadType);

            if (temp != null) {
                result = new ArrayList<CampaignEx>();
                for (CampaignEx c : temp) {
                    if (c != null) {
                        result.add(c);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存campaign 集合
     *
     * @param unitId string
     * @param list   CampaignEx集合
     */
    public final void a(String unitId, List<CampaignEx> list, String rid, int is_bid) {
        if (TextUtils.isEmpty(unitId))
            return;
        // Saving needs a non-empty list and request id; other input is dropped silently.
        if (list != null && list.size() > 0 && !TextUtils.isEmpty(rid)) {
            if (c != null) {
                c.a(unitId, list, rid, is_bid);
            }
        }
    }

    /**
     * 依据placemntid 查询campaign
     */
    public final List<CampaignEx> b(String placementId, int is_bidding, boolean format) {
        try {
            if (TextUtils.isEmpty(placementId)) return null;
            // Returns c's list as it is, without the null filtering done by the other readers.
            return c.a(placementId, 0, 0, is_bidding, format);
        } catch (Exception e) {
            q.d(a, e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * 批量保存CampaignEx集合
     */
    public final void a(String unitId, List<CampaignEx> list) {
        if (TextUtils.isEmpty(unitId))
            return;
        if (list != null && list.size() > 0) {
            if (c != null) {
                c.b(unitId, list);
            }
        }
    }

    /**
     * 删除缓存时间已过期的campaign
     *
     * @param unitId
     */
    public final void b(String unitId) {
        try {
            if (TextUtils.isEmpty(unitId))
                return;
            // Each entry's d() is read as a timeout in seconds, added to its e() time. A value of
            // 0 or below falls back to the config's v(). Example: e() = 1,000,000 ms and timeout
            // 60 expire once the clock passes 1,060,000 ms; the entry's b() request id is then
            // deleted through b(unitId, requestId).
            ConcurrentHashMap<String, com.mbridge.msdk.foundation.entity.b_2> entries = c.e(unitId);
            if (entries != null && entries.size() > 0) {
                String currentId = com.mbridge.msdk.foundation.controller.a_2.e().h();
                // Uses the config for the id from h(), else the fallback b(); when both are null,
                // the default timeout is 0.
                com.mbridge.msdk.b.a_2 config = b_2.a().b(currentId);
                if (config == null) {
                    config = b_2.a().b();
                }
                long defaultTimeout = config != null ? config.v() : 0L;
                long currentTime = System.currentTimeMillis();
                for (com.mbridge.msdk.foundation.entity.b_2 entry : entries.values()) {
                    if (entry != null) {
                        long timeout = entry.d();
                        if (timeout <= 0L) {
                            timeout = defaultTimeout;
                        }
                        // Entries with an empty request id are kept, since deletion is keyed by
                        // it.
                        if (entry.e() + timeout * 1000L < currentTime && !TextUtils.isEmpty(entry.b())) {
                            b(unitId, entry.b());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void a(String unitId, String requestId) {
        // requestId is passed on unchecked; only c and unitId are tested.
        if (c != null && !TextUtils.isEmpty(unitId))
            c.e(unitId, requestId);
    }

    public final List<CampaignEx> a(String placementId, int loadType, boolean isBidding) {
        // Passes an empty request id.
        return a(placementId, loadType, isBidding, "");
    }

    public final List<CampaignEx> a(String placementId, int loadType, boolean isBidding, String requestId) {
        List<CampaignEx> result = null;
        try {
            com.mbridge.msdk.videocommon.d.a_2 videoCommonConfig = com.mbridge.msdk.videocommon.d.b_2.a().b();
            long defaultTimeout = 0;
            if (videoCommonConfig != null) {
                defaultTimeout = videoCommonConfig.d();
            }
            if (TextUtils.isEmpty(placementId)) return result;
            List<CampaignEx> temp;
            if (isBidding) {
                temp = c.a(placementId, 0, 0, loadType, requestId);
            } else {
                temp = c.a(placementId, 0, 0, loadType, false);
            }
            long currentTime = System.currentTimeMillis();
            if (temp != null) {
                result = new ArrayList<CampaignEx>();
                for (CampaignEx c : temp) {
                    // A campaign qualifies if its ready state is 0 or its load-timeout state is 1,
                    // and it is still within its age limit.
                    if (c != null && (c.getReadyState() == 0 || c.getLoadTimeoutState() == 1)) {
                        long cacheTimeout = c.getPlct() * 1000L;
                        long cacheTime = currentTime - c.getTimestamp();
                        // getPlct() is in seconds and is multiplied by 1000. When it is 0 or
                        // below, the video config's d() is compared with elapsed milliseconds as
                        // it is, and is 0 without a config. Example: getPlct() = 30 and stored
                        // 20,000 ms ago gives 30,000 >= 20,000, so the campaign is kept; stored
                        // 40,000 ms ago, it is dropped.
                        if ((cacheTimeout > 0 && cacheTimeout >= cacheTime) || (cacheTimeout <= 0 && defaultTimeout >= cacheTime)) {
                            result.add(c);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs one call at a time on this instance. Returns early when the config's ae() is 0; a value
     * of 2 becomes true in both c calls, and any other non-zero value becomes false. For each
     * listed campaign, a key joining unit id, id, request id notice and entry URL with underscores
     * goes to videocommon a_2.b before c.a runs. A null config ends in the catch.
     */
    public final synchronized void c(String unitId, int loadType) {
        try {
            com.mbridge.msdk.b.a_2 config = b_2.a().b(com.mbridge.msdk.foundation.controller.a_2.e().h());
            if (config == null) {
                config = b_2.a().b();
            }
            int cacheMode = config.ae();
            if (cacheMode == 0) {
                return;
            }
            List<CampaignEx> list = c.b(unitId, loadType, cacheMode == 2);
            if (list != null && list.size() > 0) {
                for (CampaignEx campaignEx : list) {
                    String requestId = campaignEx.getRequestIdNotice();
                    String adSource_id = campaignEx.getId();
                    com.mbridge.msdk.videocommon.a_2.b(campaignEx.getCampaignUnitId() + "_" + adSource_id + "_" + requestId + "_" + campaignEx.getCMPTEntryUrl());
                }
            }
            c.a(unitId, loadType, cacheMode == 2);
        } catch (Exception e) {
            q.d(a, e.getMessage());
        }
    }

    /**
     * 缓存数量上限
     */
    public final void b(String unitId, int maxNum) {
        try {
            List<com.mbridge.msdk.foundation.entity.b_2> list = c.d(unitId);
            if (list != null && list.size() > 0) {
                // Removes the first overNum entries in the order c.d returns them. Example: 7
                // entries and maxNum 5 remove indices 0 and 1, each through b(unitId, requestId)
                // and d_2.b.
                int overNum = list.size() - maxNum;

                if (overNum > 0) {
                    for (int i = 0; i < overNum; i++) {
                        b(unitId, list.get(i).b());
                        d_2.b(unitId, list.get(i).b());
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the four-argument a, but only ready state 0 qualifies, the campaign's own limit
     * comes from getPlctb(), and the fallback is the site config's v().
     */
    public final List<CampaignEx> c(String placementId, int loadType, boolean is_bidding,String requestId) {
        List<CampaignEx> result = null;
        try {
            String currentId = com.mbridge.msdk.foundation.controller.a_2.e().h();
            com.mbridge.msdk.b.a_2 config = b_2.a().b(currentId);
            long defaultSiteTimeout = 0;
            if (config != null) {
                defaultSiteTimeout = config.v();
            } else {
                // If the fallback config is also null, v() throws and the catch returns null.
                config = b_2.a().b();
                defaultSiteTimeout = config.v();
            }
            // Turns v() into milliseconds, so 300 becomes 300,000 before the age comparison.
            defaultSiteTimeout *= 1000L;
            if (TextUtils.isEmpty(placementId)) return result;
            List<CampaignEx> temp;
            if (is_bidding) {
                temp = c.a(placementId, 0, 0, loadType, requestId);
            } else {
                temp = c.a(placementId, 0, 0, loadType, false);
            }
            long currentTime = System.currentTimeMillis();
            if (temp != null) {
                result = new ArrayList<CampaignEx>();
                for (CampaignEx c : temp) {
                    if (c != null && c.getReadyState() == 0) {
                        long cacheTimeout = c.getPlctb() * 1000L;
                        long cacheTime = currentTime - c.getTimestamp();
                        if ((cacheTimeout > 0 && cacheTimeout >= cacheTime) || (cacheTimeout <= 0 && defaultSiteTimeout >= cacheTime)) {
                            result.add(c);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }

    /**
     * Applies the same age rule as the four-argument a to the given list, without any state check.
     * Returns null for a null or empty input.
     */
    public final List<CampaignEx> a(List<CampaignEx> temp) {
        List<CampaignEx> result = null;
        try {
            if (temp != null) {

                com.mbridge.msdk.videocommon.d.a_2 videoCommonConfig = com.mbridge.msdk.videocommon.d.b_2.a().b();
                long defaultTimeout = 0;
                if (videoCommonConfig != null) {
                    defaultTimeout = videoCommonConfig.d();
                }

                long currentTime = System.currentTimeMillis();
                if (temp.size() > 0) {
                    result = new ArrayList<CampaignEx>();
                    for (CampaignEx c : temp) {
                        if (c != null) {
                            long cacheTimeout = c.getPlct() * 1000L;
                            long cacheTime = currentTime - c.getTimestamp();
                            if ((cacheTimeout > 0 && cacheTimeout >= cacheTime) || (cacheTimeout <= 0 && defaultTimeout >= cacheTime)) {
                                result.add(c);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public final List<com.mbridge.msdk.foundation.entity.b_2> a(String unitId) {
        List<com.mbridge.msdk.foundation.entity.b_2> result = null;
        try {
            if (!TextUtils.isEmpty(unitId)) {
                result = c.d(unitId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final void a(CampaignEx c, String unitId) {
        try {

            // For bid campaigns the request id also goes to d_2.b; then id, unit, bid flag and
            // request id go to c.a.
            if (c != null && !TextUtils.isEmpty(unitId)) {
                if (c.isBidCampaign()) {
                    d_2.b(unitId, c.getRequestId());
                }
                this.c.a(c.getId(), unitId, c.isBidCampaign(), c.getRequestId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void a(CampaignEx c) {
        try {
            // Campaigns with an empty id are skipped.
            if (c != null) {
                if (!TextUtils.isEmpty(c.getId()))
                    this.c.b(c.getId(), c.getRequestId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存campaignlist
     */
    public final void a(String unitId, String requestId, List<CampaignEx> campaigns) {
        try {
            // Only requestId and the list are checked, not unitId; 0 is passed as the last
            // argument.
            if (!TextUtils.isEmpty(requestId) && campaigns != null && campaigns.size() > 0)
                c.a(campaigns, unitId, requestId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one call at a time on this instance; failures are printed and also passed to q.d.
     */
    public final synchronized void a(long time, String unitId) {
        try {
            c.a(time, unitId);
        } catch (Exception e) {
            e.printStackTrace();
            q.d(a, e.getMessage());
        }
    }


    public final synchronized void b(String unitId, String requestId) {
        try {
            // c.c receives requestId first and unitId second, the reverse of this method's
            // parameters.
            c.c(requestId, unitId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计准备好的campaign的数量
     */
    public final int b(String unitId, int loadType, boolean isBidding, String requestId) {
        // Counts campaigns whose ready state is 0, with no age check. Returns 0 for an empty id, a
        // null list from c or any exception.
        try {
            if (!TextUtils.isEmpty(unitId)) {
                List<CampaignEx> list = new ArrayList<>();
                List<CampaignEx> campaigns = null;
                if (isBidding) {
                    campaigns = c.a(unitId, 0, 0, loadType, requestId);
                } else {
                    campaigns = c.a(unitId, 0, 0, loadType, false);
                }

                if (campaigns != null) {
                    for (CampaignEx c : campaigns) {
                        if (c != null && c.getReadyState() == 0) {
                            list.add(c);
                        }
                    }
                    return list.size();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }
}
