package cn.welsavik.service.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.welsavik.ServerTest;
import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.CardType;
import cn.welsavik.pojo.PostsType;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.util.ActivityUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

/** Neighbour posts: publish with a picture, list by type, reply, reply to a reply, praise. */
public class SocietyCardAddServiceImplTest extends ServerTest {

	private final SocietyCardAddServiceImpl add = new SocietyCardAddServiceImpl(context);
	private final SocietyCardQueryServiceImpl query = new SocietyCardQueryServiceImpl(context);

	@Before
	public void logIn() {
		logIn("lilei", "123456");
		CommonConstant.HOUSING_INFO = CommonConstant.MEMBER_INFO.getHousing();
	}

	@Test
	public void publishedPostIsListedFirstOfItsTypeWithItsPicture() throws Exception {
		File picture = File.createTempFile("cat", ".png");
		ImageIO.write(new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
		SocietyCard card = new SocietyCard();
		CardType help = new CardType();
		help.setId(2);
		card.setCardType(help);
		card.setCardTitle("谁家的猫");
		card.setPostsClientContent("在2栋楼下");
		assertTrue(add.addSocietyCard(new File[] {picture}, card));

		PostsType type = new PostsType();
		type.setId(2);
		SocietyCard listed = (SocietyCard) query.querySocietyCardList(null, type, 1, null).getList().get(0);
		assertEquals("谁家的猫", listed.getCardTitle());
		assertEquals("320,200", listed.getCardPictureSize());
		try (InputStream served = new URL(ActivityUtil.getUrlPrefixUrl(context, "imageDomain") + listed.getCardPicture()).openStream()) {
			assertArrayEquals(Files.readAllBytes(picture.toPath()), served.readAllBytes());
		}

		card.setCardTitle("");
		assertFalse(add.addSocietyCard(new File[0], card));
	}

	@Test
	public void repliesNestUnderThePostAndPraiseCountsOnce() {
		SocietyCard post = new SocietyCard();
		post.setId(2);
		SocietyCard ask = new SocietyCard();
		ask.setPostsClientContent("烤箱还在吗？");
		SocietyCard reply = add.addSocietyCardReply(new File[0], post, ask);
		SocietyCard answer = new SocietyCard();
		answer.setPostsClientContent("还在");
		assertEquals("李雷", add.addSocietyCardReplyToReple(CommonConstant.MEMBER_INFO, post, reply, answer).getReplyNickName());

		SocietyCard first = (SocietyCard) query.queryCardDetailReply(post, 1).getList().get(0);
		assertEquals("烤箱还在吗？", first.getContainerList().get(0).value);
		assertEquals("还在", first.getReplyList().get(0).getPostsClientContent());

		assertTrue(add.operateSocietyCardGood("add", post));
		assertFalse(add.operateSocietyCardGood("add", post));
		SocietyCard detail = query.queryCardDetail(post, CommonConstant.MEMBER_INFO);
		assertEquals(1, (int) detail.getCardGoodCount());
		assertEquals(2, (int) detail.getCardAnswerCount());
		assertTrue(detail.isAlreadyGood());
	}
}
