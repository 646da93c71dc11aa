package dev.grace.core.evidence;

// Severity levels for aggregated evidence, ordered by weight.
public enum AlertLevel {

    // Nothing noteworthy yet — below minimum evidence threshold
    CLEAN,

    // Enough weighted evidence to warrant passive monitoring
    SOFT_ALERT,

    // Sustained or high-confidence evidence — worth review
    HARD_ALERT,

    // Strong enough evidence to warrant an automated action response
    // Caller should act on this — GraceEngine does not act directly
    ACTION;
}
