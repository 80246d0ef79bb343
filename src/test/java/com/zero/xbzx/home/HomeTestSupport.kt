package com.zero.xbzx.home

import com.zero.xbzx.activitycenter.StubSession

/** Starts the backend stand-in and logs the seeded student s100001 (初二, education 2132) in, as the login screen would. */
fun startServerAndLogin() = StubSession.start()

/** Runs the main looper until [check] holds (server replies arrive on io threads); see [StubSession.waitFor]. */
fun waitFor(check: () -> Boolean) = StubSession.waitFor(check)
