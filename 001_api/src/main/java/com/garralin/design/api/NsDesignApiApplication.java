package com.garralin.design.api;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.Banner;
import org.springframework.boot.ansi.AnsiOutput;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;
import org.springframework.context.annotation.ImportResource;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.session.data.redis.config.annotation.web.http.EnableRedisHttpSession;

import springfox.documentation.oas.annotations.EnableOpenApi;

/**
 * The api program: the same scans as the rest program's NsDesignApplication, with the web layer of
 * 001_api on the newer service layer. HTTP sessions live in Redis, and the kaptcha beans come from
 * mykaptcha.xml on the classpath.
 */
@EnableScheduling
@EnableRedisHttpSession
@EnableOpenApi
@EnableCaching
@ComponentScan(value = {"com.garralin.design.*", "com.garralin.sso.server.*", "com.garralin.sso.client.*"}, nameGenerator = FullyQualifiedAnnotationBeanNameGenerator.class)
@SpringBootApplication(scanBasePackages = "com.garralin.design.*")
@MapperScan(basePackages = {"com.garralin.design.**.mapper", "com.garralin.sso.server.**.mapper"})
@ImportResource(locations = {"classpath:mykaptcha.xml"})
public class NsDesignApiApplication {
	public static void main(String[] args) {
		AnsiOutput.setEnabled(AnsiOutput.Enabled.ALWAYS);
		new SpringApplicationBuilder(NsDesignApiApplication.class)
				.main(NsDesignApiApplication.class)
				.bannerMode(Banner.Mode.CONSOLE)
				.run(args);
	}
}
