/*
 * Wraps the parsed experiment config with device state: the forced test ids, a revision, and the
 * session id and start. Instances don't change after construction; withForcedTestIds and
 * withSession build new groups that keep the other fields. toJson and fromJson persist all five
 * fields under fixed keys.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

// The stored config: the server's experiment config with the tests forced on this device,
// the config revision and the session it was saved in.
public class ExperimentGroup
{
    private static final String KEY_EXPERIMENT = "experiment";
    private static final String KEY_FORCED_TEST_IDS = "forcedTestIds";
    private static final String KEY_REVISION = "revision";
    private static final String KEY_SESSION_ID = "sessionId";
    private static final String KEY_SESSION_START = "sessionStart";

    private final ExperimentConfig experiment;
    private final Set<Long> forcedTestIds;
    private final Long revision;
    private final String sessionId;
    private final long sessionStart;

    public ExperimentGroup(ExperimentConfig experiment, Set<Long> forcedTestIds, Long revision, String sessionId, long sessionStart)
    {
        // The experiment is required, because toJson and both with methods use it without a check.
        if (experiment == null) {
            throw new NullPointerException();
        }
        this.experiment = experiment;
        // The set is copied here and again by getForcedTestIds, so no caller shares it; a null set
        // is not accepted.
        this.forcedTestIds = new HashSet<Long>(forcedTestIds);
        this.revision = revision;
        this.sessionId = sessionId;
        this.sessionStart = sessionStart;
    }

    public static ExperimentGroup fromJson(JSONObject json, SdkComponents configProvider)
    {
        JSONObject experimentJson = json.optJSONObject(KEY_EXPERIMENT);
        // When there is no nested experiment object, the config is read from the top level, so
        // JSON that is itself a config still loads.
        ExperimentConfig experiment = ExperimentConfig.fromJson(experimentJson != null ? experimentJson : json, configProvider);
        return new ExperimentGroup(experiment,
                new HashSet<Long>(JsonUtils.longsFromJson(json.optJSONArray(KEY_FORCED_TEST_IDS))),
                json.has(KEY_REVISION) ? Long.valueOf(json.optLong(KEY_REVISION)) : null,
                json.optString(KEY_SESSION_ID, null), json.optLong(KEY_SESSION_START, 0L));
    }

    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, KEY_EXPERIMENT, experiment.toJson());
        JsonUtils.put(json, KEY_FORCED_TEST_IDS, JsonUtils.longsToJson(forcedTestIds));
        JsonUtils.put(json, KEY_REVISION, revision);
        JsonUtils.put(json, KEY_SESSION_ID, sessionId);
        JsonUtils.put(json, KEY_SESSION_START, sessionStart);
        return json;
    }

    public ExperimentConfig getExperiment()
    {
        return experiment;
    }

    // A copy the caller may change.
    public Set<Long> getForcedTestIds()
    {
        return new HashSet<Long>(forcedTestIds);
    }

    public Long getRevision()
    {
        return revision;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public long getSessionStart()
    {
        return sessionStart;
    }

    /**
     * Returns a new group; the constructor copies ids.
     */
    public ExperimentGroup withForcedTestIds(Set<Long> ids)
    {
        return new ExperimentGroup(experiment, ids, revision, sessionId, sessionStart);
    }

    public ExperimentGroup withSession(String id, long start)
    {
        return new ExperimentGroup(experiment, forcedTestIds, revision, id, start);
    }
}
