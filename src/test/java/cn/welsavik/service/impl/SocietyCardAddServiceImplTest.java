/*
 * Replies to neighbour post 2 and answers that reply, then checks the answer nests under the
 * reply.
 */
package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import cn.welsavik.ServerTest;
import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.SocietyCard;

import java.io.File;

import org.junit.Test;

/** Neighbour posts: an answer to a reply nests under that reply. */
public class SocietyCardAddServiceImplTest extends ServerTest {

	@Test
	public void answerToAReplyNestsUnderIt() {
		logIn("lilei", "123456");
		CommonConstant.HOUSING_INFO = CommonConstant.MEMBER_INFO.getHousing();
		SocietyCardAddServiceImpl add = new SocietyCardAddServiceImpl(context);
		SocietyCard post = new SocietyCard();
		post.setId(2);
		SocietyCard ask = new SocietyCard();
		ask.setPostsClientContent("烤箱还在吗？");
		// The reply is sent with no images, as an empty file array.
		SocietyCard reply = add.addSocietyCardReply(new File[0], post, ask);
		SocietyCard answer = new SocietyCard();
		answer.setPostsClientContent("还在");
		// The answer is stored with the logged-in member as the replier, so its reply nickname is
		// 李雷.
		assertEquals("李雷", add.addSocietyCardReplyToReple(CommonConstant.MEMBER_INFO, post, reply, answer).getReplyNickName());

		// The first reply on page 1 of post 2 carries the answer as its first nested reply.
		SocietyCard first = (SocietyCard) new SocietyCardQueryServiceImpl(context).queryCardDetailReply(post, 1).getList().get(0);
		assertEquals("还在", first.getReplyList().get(0).getPostsClientContent());
	}
}
