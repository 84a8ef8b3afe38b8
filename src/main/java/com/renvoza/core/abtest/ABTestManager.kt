/*
 * Declares an empty marker type for A/B test managers, with no members.
 */
package com.renvoza.core.abtest

interface ABTestManager
