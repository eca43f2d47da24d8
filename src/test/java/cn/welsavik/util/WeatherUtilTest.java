package cn.welsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.welsavik.pojo.PM25;
import cn.welsavik.pojo.WeatherResults;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The weather and PM2.5 lookups reach the addresses in the settings. */
@RunWith(RobolectricTestRunner.class)
public class WeatherUtilTest {

	private StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start(0);
		System.setProperty("server", "http://127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void weatherAndPm25OfTheCity() {
		WeatherUtil util = new WeatherUtil(RuntimeEnvironment.getApplication());
		WeatherResults weather = util.parsingWeather("深圳市");
		assertEquals("30", weather.getGeography().getPm25());
		assertEquals(3, weather.getGeography().getDataList().size());
		assertNull(util.parsingWeather("无此城"));

		PM25 pm25 = util.parsingPM25("深圳市");
		assertEquals(Integer.valueOf(48), pm25.getAqi());
	}
}
