package cn.welsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.PM25;
import cn.welsavik.pojo.WeatherResults;

import org.junit.Test;

/** The weather and PM2.5 lookups reach the addresses in the settings. */
public class WeatherUtilTest extends ServerTest {

	@Test
	public void weatherAndPm25OfTheCity() {
		WeatherUtil util = new WeatherUtil(context);
		WeatherResults weather = util.parsingWeather("深圳市");
		assertEquals("30", weather.getGeography().getPm25());
		assertEquals(3, weather.getGeography().getDataList().size());
		assertNull(util.parsingWeather("无此城"));

		PM25 pm25 = util.parsingPM25("深圳市");
		assertEquals(Integer.valueOf(48), pm25.getAqi());
	}
}
