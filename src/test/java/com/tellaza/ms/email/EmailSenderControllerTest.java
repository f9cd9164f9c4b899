/*
 * Boots the whole Spring application with both tokens set and a GreenMail SMTP server registered,
 * then calls the endpoints through MockMvc and inspects the mail that GreenMail received. The
 * tests cover the test endpoint, a support email filled from the settings, template emails sent to
 * a recipient list and with a file attached, refusal of bad tokens and bad fields, the subject
 * prefix for the test token, and a startup failure when a setting is blank. Captured output lets
 * two tests check that the token never reaches the logs.
 */
package com.tellaza.ms.email;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.tellaza.infra.utils.exception.ApplicationException;

import javax.mail.Message.RecipientType;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The tests send exactly these two strings: test-token gives the prefixed subject, client-token
 * gives the plain one, and any other value is refused.
 */
@SpringBootTest(properties = { "EMAIL_TEST_TOKEN=test-token", "EMAIL_CLIENT_TOKEN=client-token" })
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class EmailSenderControllerTest {

	// For a message to land here, the application must send to the port of ServerSetupTest.SMTP.
	// The isEmpty checks rely on each test seeing only the mail it caused itself.
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

	// Leaves out toAddress and supplies a two-address list plus a cc, so validation passes through
	// the toAddressList branch only.
	private static final String TO_LIST = "\"contactInfo\":{\"fromAddress\":\"shop@tellaza.local\",\"fromName\":\"Shop\","
			+ "\"toAddressList\":[\"ann@example.local\",\"bob@example.local\"],\"ccAddress\":[\"cc@example.local\"]},";

	// The minimal contact info that validation accepts: a sender and a single recipient.
	private static final String TO_ONE = "\"contactInfo\":{\"fromAddress\":\"shop@tellaza.local\",\"toAddress\":\"ann@example.local\"},";

	@Autowired
	private MockMvc mockMvc;

	// Builds the JSON by string concatenation with no escaping, so the token and template text
	// must not contain quotes or backslashes. Passing "" as contactInfo drops that field entirely.
	// Every request shares applicationName shop, the reply-to Help, the parameter customer=Ann and
	// the subject Order.
	private static String templateRequest(String token, String contactInfo, String templateContent) {
		return "{\"token\":\"" + token + "\",\"metaData\":{\"applicationName\":\"shop\"}," + contactInfo
				+ "\"additionalOptions\":{\"replyToAddress\":[{\"address\":\"help@tellaza.local\",\"personal\":\"Help\"}]},"
				+ "\"parameters\":[{\"name\":\"customer\",\"value\":\"Ann\"}],\"subject\":\"Order\","
				+ "\"templateContent\":\"" + templateContent + "\"}";
	}

	private ResultActions postJson(String path, String json) throws Exception {
		return this.mockMvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content(json));
	}

	// Fails the test when nothing arrived before reading the first message. It runs right after
	// MockMvc returns, so sending must have finished inside the request.
	private static MimeMessage received() {
		assertThat(greenMail.getReceivedMessages()).isNotEmpty();
		return greenMail.getReceivedMessages()[0];
	}

	@Test
	void sendsTestEmailToTheTestRecipients() throws Exception {
		// The test endpoint takes no token and no body; the subject, recipient and text all come
		// from the settings.
		this.mockMvc.perform(get("/send/email/test")).andExpect(status().isOk())
				.andExpect(jsonPath("$.message").value("SUCCESS"));

		MimeMessage message = received();
		assertThat(message.getSubject()).isEqualTo("Test Email to Technical Support Team");
		assertThat(message.getRecipients(RecipientType.TO)[0].toString()).isEqualTo("techsupport@tellaza.local");
		assertThat(GreenMailUtil.getBody(message)).contains("INFRA-EMAIL NOTIFICATION", "Test Email Body Content");
	}

	@Test
	void sendsSupportEmailFilledFromTheTechSupportSettings(CapturedOutput output) throws Exception {
		// Sends only the token, metaData and body, so the subject, to and cc asserted below must
		// all come from the tech support fallbacks in EmailRequestValidator.
		postJson("/send/email/support", "{\"token\":\"client-token\",\"metaData\":{\"applicationName\":\"billing\"},"
				+ "\"body\":\"<p>Disk <b>full</b></p>\"}").andExpect(status().isOk());

		MimeMessage message = received();
		assertThat(message.getSubject()).isEqualTo("Technical Support Notification");
		assertThat(message.getRecipients(RecipientType.TO)[0].toString()).isEqualTo("techsupport@tellaza.local");
		assertThat(message.getRecipients(RecipientType.CC)[0].toString()).isEqualTo("techsupport-cc@tellaza.local");
		// The body carries the application name in upper case (billing becomes BILLING
		// NOTIFICATION) and the caller's HTML unescaped.
		assertThat(GreenMailUtil.getBody(message)).contains("BILLING NOTIFICATION", "<p>Disk <b>full</b></p>");
		assertThat(output).contains("[sendEmailSupport] has started.").doesNotContain("client-token");
	}

	@Test
	void sendsTemplateEmailToTheAddressList(CapturedOutput output) throws Exception {
		// ${customer} resolves from the parameters (Ann) and ${applicationName} from metaData
		// (shop), giving <p>Hello Ann from shop</p>.
		postJson("/send/email", templateRequest("client-token", TO_LIST, "<p>Hello ${customer} from ${applicationName}</p>"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.processCode").value("S"))
				.andExpect(jsonPath("$.processMessage").value("SUCCESS"));

		MimeMessage message = received();
		assertThat(message.getSubject()).isEqualTo("Order");
		// containsExactly also checks the order, so the list must reach the message in the order
		// it was sent.
		assertThat(message.getRecipients(RecipientType.TO)).extracting(Object::toString)
				.containsExactly("ann@example.local", "bob@example.local");
		assertThat(message.getRecipients(RecipientType.CC)[0].toString()).isEqualTo("cc@example.local");
		assertThat(message.getReplyTo()[0].toString()).isEqualTo("Help <help@tellaza.local>");
		assertThat(GreenMailUtil.getBody(message)).contains("<p>Hello Ann from shop</p>");
		assertThat(output).contains("[sendEmailByTemplate] has started.").doesNotContain("client-token");
	}

	@Test
	void sendsTemplateEmailWithTheFilesAttached() throws Exception {
		// The JSON travels as a part named emailTemplateRequest with a JSON content type, and the
		// upload as a part named files. Its file name report.txt then appears in the attachment
		// headers of the raw MIME body checked below.
		this.mockMvc.perform(multipart("/send/email/file")
				.file(new MockMultipartFile("emailTemplateRequest", "", MediaType.APPLICATION_JSON_VALUE,
						templateRequest("client-token", TO_ONE, "<p>Report for ${customer}</p>").getBytes()))
				.file(new MockMultipartFile("files", "report.txt", MediaType.TEXT_PLAIN_VALUE, "report line".getBytes())))
				.andExpect(status().isOk()).andExpect(jsonPath("$.processCode").value("S"));

		MimeMessage message = received();
		assertThat(message.getRecipients(RecipientType.TO)[0].toString()).isEqualTo("ann@example.local");
		assertThat(GreenMailUtil.getBody(message)).contains("<p>Report for Ann</p>", "filename=report.txt", "report line");
	}

	@Test
	void refusesBlankAndUnknownTokens() throws Exception {
		// The two refusals differ: a missing token gives "token parameter is required", while an
		// unknown one gives "token is not valid".
		postJson("/send/email/support", "{\"metaData\":{\"applicationName\":\"billing\"},\"body\":\"x\"}")
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("token parameter is required"));
		postJson("/send/email", templateRequest("unknown-token", TO_ONE, "x")).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value("token is not valid"));

		// A refused request must send nothing.
		assertThat(greenMail.getReceivedMessages()).isEmpty();
	}

	@Test
	void prefixesTheSubjectForTheTestToken() throws Exception {
		postJson("/send/email", templateRequest("test-token", TO_ONE, "x")).andExpect(status().isOk());

		// Only the test token adds the [TEST:TOKEN] prefix to the caller's subject Order.
		assertThat(received().getSubject()).isEqualTo("[TEST:TOKEN] Order");
	}

	@Test
	void refusesBlankTemplateContentAndMissingContactInfo() throws Exception {
		// A template of a single space counts as blank and is refused.
		postJson("/send/email", templateRequest("client-token", TO_ONE, " ")).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value("templateContent is required"));
		// Passing "" drops contactInfo entirely, which triggers its own required-field message.
		postJson("/send/email", templateRequest("client-token", "", "x")).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value("contactInfo is required"));

		assertThat(greenMail.getReceivedMessages()).isEmpty();
	}

	@Test
	void blankTechSupportSettingStopsTheStart() {
		// Starts a separate non-web context, so the tokens must be passed again as arguments. The
		// empty bccEmail argument makes startup fail, and the deepest cause names that property.
		BeanCreationException ex = assertThrows(BeanCreationException.class,
				() -> new SpringApplicationBuilder(ApplicationEmailConfig.class).web(WebApplicationType.NONE)
						.run("--EMAIL_TEST_TOKEN=test-token", "--EMAIL_CLIENT_TOKEN=client-token",
								"--email.environment.techsupport.bccEmail="));

		assertThat(ex.getMostSpecificCause()).isInstanceOf(ApplicationException.class)
				.hasMessageContaining("email.environment.techsupport.bccEmail");
	}

}
